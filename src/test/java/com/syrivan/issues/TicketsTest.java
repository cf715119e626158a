/*
 * Exercises support tickets across three screens: the list page reached from the drawer, the
 * create form started from it, and the detail screen started by the form. Robolectric records
 * started activities without launching them, so each screen is built from the intent its
 * predecessor started. The helpers find the list fragment, read its private tickets list as
 * titles, and open the form once its three ticket types are loaded. Others fill the form's fields
 * and read its notice dialog. One test follows a ticket with an attached photo through to the
 * served file, a reply, closing and rating. The other checks the form's own check on empty content
 * and the server's refusal of another user's order code.
 */
package com.syrivan.issues;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.activity.OrderActivity;
import com.syrivan.activity.fragment.ticket.TicketListFragment;
import com.syrivan.models.TicketModel;
import com.syrivan.view.DetailTicketActivity;
import com.syrivan.view.RequestHelpActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Support tickets from the drawer: the list, a ticket created with an image, its thread. */
public class TicketsTest extends AppTestBase {

    @BeforeClass
    public static void loadData() throws Exception {
        // Runs once before the class's tests, so both tests start from the tickets loaded here.
        server.loadResource("/issues-data.json");
    }

    static TicketListFragment list(OrderActivity activity) {
        return waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof TicketListFragment && f.getView() != null) {
                    return (TicketListFragment) f;
                }
            }
            return null;
        });
    }

    static List<String> titles(TicketListFragment list) {
        List<String> titles = new ArrayList<>();
        // Iterates a copy of the fragment's private tickets list and collects each title in list
        // order.
        for (TicketModel t : new ArrayList<TicketModel>(ReflectionHelpers.getField(list, "tickets"))) {
            titles.add(t.getTitle());
        }
        return titles;
    }

    /** The create form, opened from the list's button. */
    static RequestHelpActivity openForm(OrderActivity activity, TicketListFragment list, Intent[] started) {
        list.getView().findViewById(R.id.createTicketButton).performClick();
        // started[0] keeps the intent that opened the form, so the caller can later hand the
        // form's result back to the list under that same request.
        started[0] = nextStarted(activity);
        RequestHelpActivity form = Robolectric.buildActivity(RequestHelpActivity.class, started[0]).setup().get();
        // The form counts as ready only once its three ticket types have loaded.
        waitFor(() -> ((List<?>) ReflectionHelpers.getField(form, "ticketTypes")).size() == 3 ? true : null);
        return form;
    }

    static void fill(RequestHelpActivity form, String title, String code, String content) {
        ((TextView) form.findViewById(R.id.activity_request_help_editTitle)).setText(title);
        ((TextView) form.findViewById(R.id.activity_request_help_editOrderCode)).setText(code);
        ((TextView) form.findViewById(R.id.activity_request_help_editContent)).setText(content);
    }

    /** The message of the form's notice dialog once one shows. */
    static String shownMessage() {
        return waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A dialog counts only if it is showing and has the message view, so other dialogs,
            // such as the image chooser, make the lambda return null.
            return d != null && d.isShowing() && d.findViewById(R.id.tv_dialog_ms) != null
                    ? ((TextView) d.findViewById(R.id.tv_dialog_ms)).getText().toString() : null;
        });
    }

    @Test
    public void aTicketCreatedWithAPhotoShowsInTheListAndItsThreadTakesAReply() throws Exception {
        OrderActivity activity = OrderIssuesTest.openFromDrawer(R.id.nav_ticket);
        TicketListFragment list = list(activity);
        waitFor(() -> titles(list).size() == 2 ? true : null);
        TabLayout tabs = list.getView().findViewById(R.id.tab_layout);
        // The label of the tab at index 6 must read exactly as given, including its count of 1.
        waitFor(() -> String.valueOf(tabs.getTabAt(6).getText()).equals("Đã đóng (1)") ? true : null);

        Intent[] started = new Intent[1];
        RequestHelpActivity form = openForm(activity, list, started);
        fill(form, "Delivery problem", "I001", "The parcel arrived damaged");
        form.findViewById(R.id.activity_request_help_btnCapture).performClick();
        // The capture button opens a chooser whose gallery button starts an ACTION_PICK intent,
        // which the test answers itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_image).performClick();
        Intent pick = nextStarted(form);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "parcel.jpg");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // A real 8x8 JPEG is written to the cache directory, so the picked URI points at image
        // bytes the form can upload.
        javax.imageio.ImageIO.write(image, "jpg", photo);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        form.findViewById(R.id.actionNext).performClick();

        Intent detail = nextStarted(form);
        // Submitting starts the detail screen for the new ticket and finishes the form.
        assertTrue(form.isFinishing());
        int id = detail.getIntExtra("EXTRA_TICKET_ID", 0);
        assertEquals(3, id);
        // Handing the form's result code and intent back to the list under the original request
        // makes the list reload, with the new ticket first.
        shadowOf(activity).receiveResult(started[0], shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> titles(list).size() == 3 && titles(list).get(0).equals("Delivery problem") ? true : null);

        DetailTicketActivity ticket = Robolectric.buildActivity(DetailTicketActivity.class, detail).setup().get();
        TextView content = ticket.findViewById(R.id.activity_detail_ticket_txtContent);
        waitFor(() -> content.getText().toString().equals("The parcel arrived damaged") ? true : null);
        RecyclerView attachments = ticket.findViewById(R.id.activity_detail_ticket_lstImageCapture);
        assertEquals(1, attachments.getAdapter().getItemCount());
        byte[] served;
        try (InputStream in = new URL(server.url() + "files/ticket/1-parcel.jpg").openStream()) {
            served = in.readAllBytes();
        }
        // Comparing the bytes the server serves with the file on disk shows the photo was uploaded
        // unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), served);

        ((TextView) ticket.findViewById(R.id.activity_detail_ticket_comment_editComment)).setText("Photo of the box attached");
        ticket.findViewById(R.id.activity_detail_ticket_comment_btnSend).performClick();
        LinearLayout thread = ticket.findViewById(R.id.activity_detail_ticket_layoutFeedback);
        // The thread starts empty for a new ticket, so the reply must be its only child.
        waitFor(() -> thread.getChildCount() == 1 ? true : null);
        assertEquals("Photo of the box attached", ((TextView) thread.getChildAt(0).findViewById(R.id.item_ticket_feedback_txtContentFeedback)).getText().toString());

        // Closing it lets the user rate it.
        ticket.findViewById(R.id.detail_ticket_action).performClick();
        // The agree button confirms the close; the vote layout then appears, and a good vote hides
        // it again.
        ShadowDialog.getLatestDialog().findViewById(R.id.fv_dongy).performClick();
        waitFor(() -> ticket.findViewById(R.id.activity_detail_ticket_layoutVote).isShown() ? true : null);
        ticket.findViewById(R.id.activity_detail_ticket_btnVoteGood).performClick();
        waitFor(() -> !ticket.findViewById(R.id.activity_detail_ticket_layoutVote).isShown() ? true : null);
    }

    @Test
    public void aTicketWithoutTextIsRefusedOnTheFormAndAnotherUsersOrderByTheServer() {
        OrderActivity activity = OrderIssuesTest.openFromDrawer(R.id.nav_ticket);
        RequestHelpActivity form = openForm(activity, list(activity), new Intent[1]);
        fill(form, "Delivery problem", "I001", "");
        form.findViewById(R.id.actionNext).performClick();
        // With empty content the form shows the notice from its own string resource.
        assertEquals(form.getString(R.string.request_help_activity_input_content_request), shownMessage());

        // Dismissing the notice makes shownMessage wait for the next showing dialog instead of
        // reading this one again.
        ShadowDialog.getLatestDialog().dismiss();
        fill(form, "Delivery problem", "T999", "Where is it?");
        form.findViewById(R.id.actionNext).performClick();
        // The server refuses T999; its message names the code, and the form stays open.
        assertTrue(shownMessage().contains("T999"));
        assertTrue(!form.isFinishing());
    }
}
