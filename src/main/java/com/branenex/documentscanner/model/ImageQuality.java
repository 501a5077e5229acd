/*
 * Four image quality levels, ordered from LOW up to MAX.
 */
package com.branenex.documentscanner.model;

public enum ImageQuality {
    LOW,
    MEDIUM,
    REGULAR,
    MAX
}
