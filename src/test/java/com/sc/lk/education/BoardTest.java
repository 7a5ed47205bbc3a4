/*
 * Robolectric tests, in landscape, of the classroom whiteboard and of the PDF document board. The
 * room tests enter a room through RoomTestBase and draw, type and select with synthetic touches.
 * They check that a second board joined to the room mirrors the first and that the server keeps
 * the result. The PdfManager and PdfView tests build PDFs with PDFBox whose even pages have a
 * black lower half, so a page's pixels show which page was rendered. Positions are fractions of
 * the board, and many checks multiply them by the board's size.
 */
package com.sc.lk.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.lk.room.RoomActivity;
import com.sc.lk.room.entity.data.PenDataEntity;
import com.sc.lk.room.entity.data.PositionDataEntity;
import com.sc.lk.room.entity.data.TextDataEntity;
import com.sc.lk.room.event.NativeEvent;
import com.sc.lk.room.jni.RoomLink;
import com.sc.lk.room.view.board.BlackBoardView;
import com.sc.lk.room.view.board.DrawPathView;
import com.sc.lk.room.view.board.DrawTextView;
import com.sc.lk.room.view.board.ImageBoardView;
import com.sc.pdf.core.PdfManager;
import com.sc.pdf.view.PdfView;
import com.shockwave.pdfium.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 17: the whiteboard and the document board. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class BoardTest extends RoomTestBase {

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are 0. The event is recycled after dispatch because
        // it came from the pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void layout(View view, int w, int h) {
        // Measures to exactly w by h and places the view at the origin, so a view gets a size
        // without a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    private static byte[] twoPagePdf() throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < 2; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    // PDF coordinates start at the bottom left, so a rect from 0 to half the
                    // height fills the lower half, in the default black.
                    content.addRect(0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight() / 2);
                    content.fill();
                }
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    @Test
    public void drawTypeDeleteRestoreAndADocument() throws Exception {
        RoomActivity teacher = enter("1", "王老师", "c600", "1");
        BlackBoardView board = teacher.findViewById(R.id.whiteBoardView);
        ShadowLooper.idleMainLooper();
        // Read after the looper has run, when the board has its laid-out size.
        float w = board.getWidth(), h = board.getHeight();
        assertTrue(w > 0 && h > 0);
        BlackBoardView otherBoard = new BlackBoardView(teacher);
        layout(otherBoard, 400, 240);
        // The student's board is 400 by 240, so the same fractions give other pixels there than on
        // the teacher's board.
        Other student = join("c600", 2, "李同学", otherBoard);

        // A stroke: drawn live on the other board, then kept there as the same stroke.
        touch(board, MotionEvent.ACTION_DOWN, 0.2f * w, 0.3f * h);
        touch(board, MotionEvent.ACTION_MOVE, 0.4f * w, 0.45f * h);
        ShadowLooper.idleMainLooper();
        // The stroke shows on the other board while it is still being drawn, before the finger
        // lifts.
        assertEquals(1, otherBoard.getChildCount());
        touch(board, MotionEvent.ACTION_UP, 0.4f * w, 0.45f * h);
        ShadowLooper.idleMainLooper();
        assertEquals(1, board.getChildCount());
        assertEquals(1, otherBoard.getChildCount());
        // The finished stroke replaces the live one as the same entity, so both boards serialise
        // alike.
        assertEquals(board.getEntitiesString(false), otherBoard.getEntitiesString(false));

        // A text typed into the input view; one started and dropped empty leaves no trace on the other board.
        teacher.findViewById(R.id.textView).performClick();
        tap(board, 0.7f * w, 0.2f * h);
        // Two taps start two texts; the first is dropped empty and only the later one gets the
        // typed text.
        tap(board, 0.5f * w, 0.5f * h);
        EditText input = teacher.findViewById(R.id.boardInputView);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("你好");
        ShadowLooper.idleMainLooper();
        assertEquals(2, otherBoard.getChildCount());
        DrawTextView text = (DrawTextView) otherBoard.getChildAt(1);
        assertEquals("你好", text.getTextDataEntity().wordContent);
        // The text sits at half the width: 0.5 of the other board's 400 px is 200.
        assertEquals(200f, text.getTranslationX(), 0.5f);

        // Select the stroke and delete it.
        teacher.findViewById(R.id.selectMoveView).performClick();
        // The midpoint of the stroke, which runs from 0.2, 0.3 to 0.4, 0.45 of the board, is 0.3,
        // 0.375 and lands on it.
        tap(board, 0.3f * w, 0.375f * h);
        assertTrue(board.getChildAt(0).isSelected());
        // With a view selected, this panel button deletes it on both boards.
        teacher.findViewById(R.id.operatePanelView).findViewById(R.id.penAttr).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, board.getChildCount());
        assertEquals(1, otherBoard.getChildCount());
        assertTrue(otherBoard.getChildAt(0) instanceof DrawTextView);

        // Saved on the server; leaving and entering again shows it.
        waitFor(() -> server.rooms.workbench.get("c600").get("7/0") != null
                && server.rooms.workbench.get("c600").get("7/0").getString("info").contains("你好")
                && !server.rooms.workbench.get("c600").get("7/0").getString("info").contains("\"viewType\":\"1\""));
        // The wait above makes sure the server copy holds the text and no longer an entry with
        // viewType 1 before the room is left. Entering again must restore only the text.
        controller.destroy();
        RoomActivity again = enter("1", "王老师", "c600", "1");
        BlackBoardView restored = again.findViewById(R.id.whiteBoardView);
        waitFor(() -> restored.getChildCount() == 1);
        assertEquals("你好", ((DrawTextView) restored.getChildAt(0)).getTextDataEntity().wordContent);

        // A shared two-page PDF shows under its own board; scrolling is sent and followed.
        server.rooms.files.put("lesson.pdf", twoPagePdf());
        // The DOC event points at the stub server's copy of the PDF and shows it on the board
        // named doc1.
        RoomLink.deliver("c600", NativeEvent.DOC, "{\"viewLevel\":\"doc1\",\"url\":\"http://127.0.0.1:18093/room/files/lesson.pdf\",\"name\":\"lesson.pdf\"}");
        waitFor(() -> again.getDocBoardView() != null);
        ImageBoardView doc = again.getDocBoardView();
        assertEquals(2, doc.getPdfView().getPageCount());
        RecyclerView pages = (RecyclerView) doc.getPdfView().getChildAt(0);
        waitFor(() -> {
            View page = pages.getLayoutManager().findViewByPosition(0);
            return page != null && ((ImageView) page).getDrawable() instanceof BitmapDrawable;
        });
        Bitmap first = ((BitmapDrawable) ((ImageView) pages.getLayoutManager().findViewByPosition(0)).getDrawable()).getBitmap();
        // The first page of that PDF is black in its lower half and white above, so the bottom row
        // must be near black and the top near white.
        assertTrue((first.getPixel(first.getWidth() / 2, first.getHeight() - 2) & 0xFFFFFF) < 0x202020);
        assertTrue((first.getPixel(first.getWidth() / 2, 2) & 0xFFFFFF) > 0xE0E0E0);
        // The drawing layer spans the height of both pages, within one pixel.
        assertEquals(2 * doc.getPdfView().getItemHeight(), doc.getBlackBoardView().getLayoutParams().height, 1);

        student.jni.sendViewScroll("doc1", 0.5);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Scrolling half way moves the drawing layer up by half the total height, and the page
        // label turns to the second page.
        assertEquals(-0.5f * doc.getPdfView().getTotalHeight(), doc.getBlackBoardView().getTranslationY(), 1);
        assertEquals("2", ((TextView) again.findViewById(R.id.docPageView)).getText().toString());
        doc.pdfScrollToPageIndex(0);
        ShadowLooper.idleMainLooper();
        // Scrolling back on this side sends the student a VIEW_SCROLL with scrollY 0.
        assertTrue(student.got(NativeEvent.VIEW_SCROLL, "\"scrollY\":0.0"));
    }

    @Test
    public void saveAndShareAPictureOfTheBoard() throws Exception {
        RoomActivity teacher = enter("1", "王老师", "c800", "1");
        View board = teacher.findViewById(R.id.boardContainer);
        ShadowContentResolver resolver = shadowOf(teacher.getContentResolver());
        // Robolectric numbers inserts after this value, so the saved image's uri ends in /1, the
        // one whose output stream is caught in album.
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), album);
        teacher.findViewById(R.id.saveView).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(1, resolver.getInsertStatements().size());
        Bitmap saved = BitmapFactory.decodeByteArray(album.toByteArray(), 0, album.size());
        // The picture has the board container's full size.
        assertEquals(board.getWidth(), saved.getWidth());
        assertEquals(board.getHeight(), saved.getHeight());

        teacher.findViewById(R.id.shareImgView).performClick();
        // The share goes through a chooser, whose EXTRA_INTENT is the SEND intent.
        Intent send = shadowOf(teacher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // Left open: closing the provider's stream needs java.io opened to Robolectric on JDK 17.
        Bitmap shared = BitmapFactory.decodeStream(teacher.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(board.getWidth(), shared.getWidth());
        assertEquals(board.getHeight(), shared.getHeight());
    }

    @Test
    public void entitiesRoundTripInFractionsOfTheBoard() {
        // A null board string converts to an empty list.
        assertTrue(BlackBoardView.convertBoard(null).isEmpty());
        RoomActivity teacher = enter("1", "王老师", "c700", "1");
        BlackBoardView board = new BlackBoardView(teacher);
        layout(board, 400, 200);
        PenDataEntity pen = new PenDataEntity();
        pen.viewLevel = "1-a";
        pen.lineWidth = "4";
        pen.shapeColor = "#FFFD2C0A";
        pen.points.addAll(java.util.Arrays.asList(0.1f, 0.2f, 0.3f, 0.4f));
        TextDataEntity text = new TextDataEntity();
        text.viewLevel = "1-b";
        text.lineWidth = "24";
        text.shapeColor = "#FF000000";
        text.wordContent = "第一行\n2";
        text.x = 0.25;
        text.y = 0.5;
        board.setBoardInfo(java.util.Arrays.<PositionDataEntity>asList(pen, text));

        List<PositionDataEntity> back = BlackBoardView.convertBoard(board.getEntitiesString(false));
        assertEquals(2, back.size());
        assertEquals(pen.points, ((PenDataEntity) back.get(0)).points);
        assertEquals("#FFFD2C0A", ((PenDataEntity) back.get(0)).shapeColor);
        assertEquals("第一行\n2", ((TextDataEntity) back.get(1)).wordContent);
        assertEquals(0.25, back.get(1).x, 1e-6);

        // Places are fractions: a larger board moves the text with it; a move message places it anew.
        View shown = board.getChildAt(1);
        // On the 400 by 200 board, the text at x 0.25 is placed 100 px right.
        assertEquals(100f, shown.getTranslationX(), 0.01f);
        layout(board, 800, 400);
        // Laying out at 800 by 400 moves it to 200, 200 with no change to the entity.
        assertEquals(200f, shown.getTranslationX(), 0.01f);
        assertEquals(200f, shown.getTranslationY(), 0.01f);
        NativeEvent.ViewPosition position = new NativeEvent.ViewPosition();
        position.level = "1-b";
        position.x = 0.5;
        position.y = 0.1;
        // The position message finds the view by its level 1-b and places it at 0.5 of 800. The
        // entity is updated as well, as the serialised x shows.
        board.translationAllViews(java.util.Collections.singletonList(position));
        assertEquals(400f, shown.getTranslationX(), 0.01f);
        assertEquals(0.5, ((TextDataEntity) BlackBoardView.convertBoard(board.getEntitiesString(false)).get(1)).x, 1e-6);
    }

    /** A PDF in the app's cache folder, the lower half of each even page black. */
    private static String pdf(String name, int pages) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                // Odd pages stay white, so a page's content tells an even page from an odd one.
                if (i % 2 == 0) try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.addRect(0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight() / 2);
                    content.fill();
                }
            }
            doc.save(file);
        }
        return file.getPath();
    }

    /** Shows the page; returns what the view shows at once (a cached page) or once rendered. */
    private static Drawable page(PdfManager pdf, PdfDocument doc, boolean thumbnail, int index, boolean wait) throws Exception {
        ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
        pdf.loadPdfPage(iv, doc, thumbnail, index);
        // Without the wait, whatever the view holds right after the call is returned, and that is
        // a bitmap only when the page came from the cache.
        if (wait) waitFor(() -> iv.getDrawable() instanceof BitmapDrawable);
        return iv.getDrawable();
    }

    @Test
    public void pagesStayCachedNearTheOneShownAndGoFarFromIt() throws Exception {
        PdfManager pdf = new PdfManager(RuntimeEnvironment.getApplication());
        // A second document after the first is let go is cached as well.
        pdf.destroyPdfDocument(pdf.createPdfDocument(pdf("a.pdf", 2)));
        PdfDocument doc = pdf.createPdfDocument(pdf("b.pdf", 16));
        Bitmap first = ((BitmapDrawable) page(pdf, doc, false, 0, true)).getBitmap();
        // Getting the same Bitmap instance back, not a new render, proves page 0 was cached.
        assertSame(first, ((BitmapDrawable) page(pdf, doc, false, 0, false)).getBitmap());
        // A jump to page 12 lets page 0 go.
        page(pdf, doc, false, 12, true);
        // After rendering page 12, page 0 is no longer returned at once.
        assertFalse(page(pdf, doc, false, 0, false) instanceof BitmapDrawable);
        // A page kept both whole and as a thumbnail is let go from each in turn.
        page(pdf, doc, false, 0, true);
        page(pdf, doc, true, 0, true);
        page(pdf, doc, false, 5, true);
        page(pdf, doc, true, 15, true);
        // Once other pages have been rendered, page 0's thumbnail is no longer returned at once
        // either.
        assertFalse(page(pdf, doc, true, 0, false) instanceof BitmapDrawable);
    }

    @Test
    public void aDocumentLetGoRendersNoMorePages() throws Exception {
        PdfManager pdf = new PdfManager(RuntimeEnvironment.getApplication());
        PdfDocument doc = pdf.createPdfDocument(pdf("c.pdf", 12));
        ImageView[] views = new ImageView[12];
        for (int i = 0; i < views.length; i++) {
            views[i] = new ImageView(RuntimeEnvironment.getApplication());
            pdf.loadPdfPage(views[i], doc, true, i);
        }
        // The document is let go right after the loads are started, while renders may still be
        // running.
        pdf.destroyPdfDocument(doc);
        // Waits for any render already started, then runs the results posted to the main thread.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        // A page shown was rendered before the document closed: its top is white, not left black.
        for (ImageView view : views) {
            if (view.getDrawable() instanceof BitmapDrawable) {
                Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
                // Every page is white at the top, so any bitmap shown must be a finished render,
                // not a blank black one.
                assertEquals(0xFFFFFF, shown.getPixel(shown.getWidth() / 2, 2) & 0xFFFFFF);
            }
        }
    }

    @Test
    public void aPdfViewSkipsAFileItCannotOpenAndLetsGoOfItsDocument() throws Exception {
        RoomActivity teacher = enter("1", "王老师", "c900", "1");
        ViewGroup container = teacher.findViewById(R.id.boardContainer);
        PdfView view = new PdfView(teacher);
        container.addView(view, 400, 300);
        File notPdf = new File(teacher.getCacheDir(), "page.pdf");
        java.nio.file.Files.write(notPdf.toPath(), "<html>404</html>".getBytes());
        // An HTML page saved as .pdf cannot be opened, and the view shows no pages instead of
        // failing.
        view.setPdfFilePath(false, notPdf.getPath(), 0);
        assertEquals(0, view.getPageCount());
        view.setPdfFilePath(false, pdf("d.pdf", 3), 0);
        assertEquals(3, view.getPageCount());
        container.removeView(view);
        // Taking the view out of the window releases its document.
        assertNull(view.pdfDocument);
    }

    private static Bitmap shown(RecyclerView pages, int position) {
        View item = pages.getLayoutManager().findViewByPosition(position);
        // Null while the row is not laid out or its image is not yet a bitmap.
        Drawable drawable = item == null ? null : ((ImageView) item.findViewById(R.id.iv)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void aPageJumpedAwayFromAndBackToShowsItself() throws Exception {
        RoomActivity teacher = enter("1", "王老师", "c901", "1");
        PdfView view = new PdfView(teacher);
        ((ViewGroup) teacher.findViewById(R.id.boardContainer)).addView(view, 400, 300);
        view.setPdfFilePath(true, pdf("e.pdf", 16), 0);
        layout(view, 400, 300);
        RecyclerView pages = (RecyclerView) view.getChildAt(0);
        for (int page : new int[] {0, 15, 0}) {
            view.scrollToPageIndexWithOffset(page, 0);
            // The list must be laid out again for the row jumped to to be bound.
            layout(pages, 400, 300);
            waitFor(() -> shown(pages, page) != null);
        }
        Bitmap first = shown(pages, 0);
        // Page 15 is odd and all white, so a black bottom proves page 0 shows its own render and
        // not the one left from page 15.
        assertTrue((first.getPixel(first.getWidth() / 2, first.getHeight() - 2) & 0xFFFFFF) < 0x202020);
    }
}
