package com.branenex.documentscanner.ui.main;
