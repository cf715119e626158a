/*
 * Checks the linked-card list and the linking of a new card. The list screen and the card-link
 * screen are built by hand from intents. The link page's form is submitted straight to the test
 * server over HTTP, and the redirect it returns is fed to the link screen's WebView client as if
 * the page had navigated there. The link screen's result is then handed back to the list, which
 * must show the new card as its second row.
 */
package com.syrivan.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.activity.AlepayActivity;
import com.syrivan.activity.AlepayCardActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

/** Settings → linked cards: the list, and a card linked through the Alepay page. */
public class CardLinkTest extends AppTestBase {

    @BeforeClass
    public static void loadData() throws Exception {
        // Runs once before the class's tests, so the signed-in user starts with the one card
        // loaded here.
        server.loadResource("/money-data.json");
    }

    private static String text(RecyclerView list, int row, int id) {
        // Reads from a laid-out child, so callers must measure and lay out the list first; row is
        // a child index, not an adapter position.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void aCardLinkedThroughTheAlepayPageIsListed() throws Exception {
        PayoutAccountTest.signIn("an@test.example", "pass1234");
        AlepayCardActivity cards = Robolectric.buildActivity(AlepayCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlepayCardActivity.class)).setup().get();
        RecyclerView list = cards.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        // Laying out the list at 480 by 800 creates the child views that text reads from.
        list.layout(0, 0, 480, 800);
        // The stored number is shown with its first six and last four digits and stars between
        // them.
        assertEquals("411111******1111", text(list, 0, R.id.payment_card_number));
        assertEquals("12/28", text(list, 0, R.id.payment_card_expire));

        cards.findViewById(R.id.payment_linked_add).performClick();
        Intent linkIntent = nextStarted(cards);
        AlepayActivity link = Robolectric.buildActivity(AlepayActivity.class, linkIntent).setup().get();
        // The user fills the link page's form; the page returns to the app's callback URL.
        HttpURLConnection form = (HttpURLConnection) new URL(linkIntent.getStringExtra("UrlCheckout")
                + "&card_number=5200000000001096&bank_code=TCB&payment_method=MASTERCARD"
                + "&card_expire_month=06&card_expire_year=29").openConnection();
        // Redirects are not followed, so the 302 and its Location header stay readable for the
        // next step.
        form.setInstanceFollowRedirects(false);
        assertEquals(302, form.getResponseCode());
        WebView web = link.findViewById(R.id.webView);
        // Reporting the redirect target as a page start is what the link screen reacts to; its
        // result is read right after.
        shadowOf(web).getWebViewClient().onPageStarted(web, form.getHeaderField("Location"), null);
        shadowOf(cards).receiveResult(linkIntent, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());

        // After the result reaches the list it reloads, and the linked card must appear as a
        // second item.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // 5200000000001096 shows as its first six digits, six stars and its last four.
        assertEquals("520000******1096", text(list, 1, R.id.payment_card_number));
        assertEquals("TCB", text(list, 1, R.id.payment_card_bank));
        assertEquals("MASTERCARD", text(list, 1, R.id.payment_card_type));
    }
}
