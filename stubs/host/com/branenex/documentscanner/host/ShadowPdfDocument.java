/*
 * Stand-in for the host's PDF writer: a Robolectric shadow of the native methods of
 * android.graphics.pdf.PdfDocument, which Robolectric lacks (its nativeCreateDocument returns 0, so
 * startPage throws "document is closed!"). It writes a valid PDF with one page per finished page at that
 * page's size in points; what is drawn on a page is not rendered. Not part of the app: registered for
 * every Robolectric run by the shadows= line of src/test/resources/robolectric.properties.
 */
package com.branenex.documentscanner.host;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    // By document handle: the sizes ({width, height} in points) of its finished pages, and of the page
    // being drawn.
    private static final Map<Long, List<int[]>> documents = new ConcurrentHashMap<>();
    private static final Map<Long, int[]> currentPages = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong();

    @Implementation
    protected long nativeCreateDocument() {
        long handle = lastHandle.incrementAndGet();
        documents.put(handle, new ArrayList<>());
        return handle;
    }

    @Implementation
    protected static long nativeStartPage(long documentPtr, int pageWidth, int pageHeight,
                                          int contentLeft, int contentTop, int contentRight, int contentBottom) {
        currentPages.put(documentPtr, new int[]{pageWidth, pageHeight});
        // A plain raster canvas, as new Canvas() makes, but with no Java owner: the page's canvas owns it and
        // frees it when the page is finished (a Canvas kept here would free it a second time once collected).
        return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ClassParameter.from(long.class, 0L));
    }

    @Implementation
    protected void nativeFinishPage(long documentPtr) {
        documents.get(documentPtr).add(currentPages.remove(documentPtr));
    }

    @Implementation
    protected void nativeWriteTo(long documentPtr, OutputStream out, byte[] chunk) throws IOException {
        List<int[]> pages = documents.get(documentPtr);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        offsets.add(pdf.size());
        write(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(i == 0 ? "" : " ").append(i + 3).append(" 0 R");
        }
        offsets.add(pdf.size());
        write(pdf, "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>\nendobj\n");
        for (int i = 0; i < pages.size(); i++) {
            offsets.add(pdf.size());
            write(pdf, (i + 3) + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pages.get(i)[0] + " "
                    + pages.get(i)[1] + "] /Resources << >> >>\nendobj\n");
        }
        int xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        write(pdf, table + "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n"
                + xref + "\n%%EOF\n");

        byte[] bytes = pdf.toByteArray();
        for (int start = 0; start < bytes.length; start += chunk.length) {
            int length = Math.min(chunk.length, bytes.length - start);
            System.arraycopy(bytes, start, chunk, 0, length);
            out.write(chunk, 0, length);
        }
    }

    @Implementation
    protected void nativeClose(long documentPtr) {
        documents.remove(documentPtr);
        currentPages.remove(documentPtr);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1), 0, text.length());
    }
}
