/*
 * Stand-in for the host's media index: the device's MediaStore provider (authority "media"), which on a
 * device indexes the image files on external storage. Robolectric's own fake media provider keeps only
 * the rows inserted through it, so files the app writes with java.io never show in it. This provider
 * answers MediaStore.Images.Media queries from the image files on shared external storage as they are at
 * query time. Not part of the app: a Robolectric start or test puts it in place with
 * Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY).
 */
package com.branenex.documentscanner.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class HostMediaStore extends ContentProvider {

    private static final String TABLE = "images";

    private static final Map<String, String> MIME_TYPES = Map.of(
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "webp", "image/webp",
            "gif", "image/gif", "bmp", "image/bmp", "heic", "image/heic");

    // A file keeps its _ID for as long as this provider lives.
    private final Map<String, Long> ids = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !segments.get(1).equals("images") || !segments.get(2).equals("media")) {
            return null;
        }
        if (segments.size() > 3) {
            String byId = Media._ID + " = " + ContentUris.parseId(uri);
            selection = selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE " + TABLE + " (" + Media._ID + " INTEGER PRIMARY KEY, "
                    + Media.DATA + " TEXT, " + Media.DISPLAY_NAME + " TEXT, " + Media.SIZE + " INTEGER, "
                    + Media.MIME_TYPE + " TEXT, " + Media.WIDTH + " INTEGER, " + Media.HEIGHT + " INTEGER, "
                    + Media.DATE_ADDED + " INTEGER, " + Media.DATE_MODIFIED + " INTEGER, "
                    + Media.BUCKET_ID + " INTEGER, " + Media.BUCKET_DISPLAY_NAME + " TEXT, "
                    + Media.RELATIVE_PATH + " TEXT)");
            // On a device the public directories (Pictures, Documents, ...) sit in the external storage
            // root; Robolectric puts them under another temporary folder than getExternalStorageDirectory(),
            // which also holds the app's external cache. The root indexed is the one holding them.
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
            List<File> files = new ArrayList<>();
            collectImages(root, files);
            for (File file : files) {
                db.insert(TABLE, null, row(root, file));
            }
            try (Cursor cursor = db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder)) {
                MatrixCursor result = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
                while (cursor.moveToNext()) {
                    Object[] values = new Object[cursor.getColumnCount()];
                    for (int i = 0; i < values.length; i++) {
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_INTEGER: values[i] = cursor.getLong(i); break;
                            case Cursor.FIELD_TYPE_FLOAT: values[i] = cursor.getDouble(i); break;
                            case Cursor.FIELD_TYPE_STRING: values[i] = cursor.getString(i); break;
                            case Cursor.FIELD_TYPE_BLOB: values[i] = cursor.getBlob(i); break;
                            default: values[i] = null;
                        }
                    }
                    result.addRow(values);
                }
                return result;
            }
        } finally {
            db.close();
        }
    }

    private static void collectImages(File dir, List<File> out) {
        File[] children = dir.listFiles();
        // Like the media scanner, a folder holding a .nomedia file is not indexed.
        if (children == null || new File(dir, ".nomedia").exists()) return;
        for (File child : children) {
            if (child.isDirectory()) {
                collectImages(child, out);
            } else if (mimeType(child) != null) {
                out.add(child);
            }
        }
    }

    private static String mimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private ContentValues row(File root, File file) {
        String path = file.getAbsolutePath();
        File parent = file.getParentFile();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        long seconds = file.lastModified() / 1000L;

        ContentValues values = new ContentValues();
        values.put(Media._ID, ids.computeIfAbsent(path, p -> nextId.incrementAndGet()));
        values.put(Media.DATA, path);
        values.put(Media.DISPLAY_NAME, file.getName());
        values.put(Media.SIZE, file.length());
        values.put(Media.MIME_TYPE, mimeType(file));
        values.put(Media.WIDTH, bounds.outWidth > 0 ? bounds.outWidth : null);
        values.put(Media.HEIGHT, bounds.outHeight > 0 ? bounds.outHeight : null);
        // A file written with java.io carries no separate time of adding: both dates are its last change.
        values.put(Media.DATE_ADDED, seconds);
        values.put(Media.DATE_MODIFIED, seconds);
        values.put(Media.BUCKET_ID, parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put(Media.BUCKET_DISPLAY_NAME, parent.getName());
        values.put(Media.RELATIVE_PATH, root.toPath().relativize(parent.toPath()) + "/");
        return values;
    }

    @Override
    public String getType(Uri uri) {
        if (uri.getPathSegments().size() <= 3) return Media.CONTENT_TYPE;
        try (Cursor cursor = query(uri, new String[]{Media.MIME_TYPE}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    // The index follows the files: the app writes and deletes them itself, so rows are neither added,
    // changed nor removed through the provider.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
