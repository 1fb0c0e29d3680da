/*
 * Maps a picked image Uri to a file-system path. A file Uri gives its path directly. A document
 * from the media documents provider is looked up in the external images table by its id. Any other
 * Uri is queried directly for its DATA column. A null return means the resolver gave no cursor or
 * the query found no row.
 */
package com.landatia.hbd.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把选图返回的Uri转成文件路径
 */
public class FileUtil1 {

    /**
     * file:// 直接取路径；content:// 从媒体库查文件路径（含4.4以后的文档Uri）
     */
    public static String getRealPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // 文档ID形如 image:123
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            // Only the part after the colon of the document id is used, and it is matched against
            // the _ID column.
            return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + " = ?", new String[]{id});
        }
        return queryData(context, uri, null, null);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        // Only the DATA column is requested; getColumnIndexOrThrow throws if the provider does not
        // supply it.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}
