/*
 * Walks through the student card screen end to end, with a local test server on port 8089 started
 * before the test and stopped after it. The single test logs in, opens Studentenpas from More, and
 * waits for the card list. It then visits the tabs in turn: the internship tab, to see the phone
 * row start a dial intent; the library tab, to decode its barcode with ZXing; and the first tab
 * again, to follow the disclaimer link. Native graphics mode makes views draw into real bitmaps,
 * which the barcode decoding depends on.
 */
package com.velsazo.mijnstucommapp.controller.screens.student_card;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code39Reader;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.Server;

/**
 * The student card as the data set's student reaches it from More: its tabs, a programme card's
 * rows, the internship's phone row, the library card's barcode and the disclaimer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentCardTest {
    private Server server;

    @Before
    public void startServer() {
        server = Server.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tabsCardsLibraryBarcodeAndDisclaimer() throws Exception {
        MainActivity main = logInAsStudent();
        waitIdle(20);
        main.findViewById(R.id.More).performClick();
        waitIdle(10);
        ((View) findText(main.findViewById(R.id.navigationList), "Studentenpas").getParent()).performClick();
        waitFor(() -> main.findViewById(R.id.cardList) != null);
        RecyclerView cards = main.findViewById(R.id.cardList);
        // Cards arrive after the server answers, so the test waits for a first child before
        // counting.
        waitFor(() -> cards.getChildCount() > 0);
        waitIdle(5);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // The tab indexes used later rely on this order for this data set: 2 is the internship and
        // 3 is the library card.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Bibliotheekpas", tabs.getTabAt(3).getText().toString());
        // Each tab's label keeps to one line.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Looks up each tab's label view by its own text, and a wrapped label would report
            // more than one line.
            assertEquals(1, ((TextView) findText(tabs.getTabAt(i).view, tabs.getTabAt(i).getText().toString())).getLineCount());
        }
        // The data set yields two programme cards; only the first card's fields are checked.
        assertEquals(2, cards.getAdapter().getItemCount());
        View card = cards.getChildAt(0);
        assertEquals("Sam de Student", ((TextView) card.findViewById(R.id.nameText)).getText().toString());
        assertNotNull(findText(card, "Opleiding: Software Developer"));
        assertNotNull(findText(card, "Klas: ICT1A"));

        // Internship: the phone row dials.
        android.content.pm.ResolveInfo dialer = new android.content.pm.ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "dialer.Dial";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:0761234567")), dialer);
        tabs.getTabAt(2).select();
        waitIdle(10);
        findText(main.findViewById(R.id.fl_student_card), "Telefoonnummer: 0761234567").performClick();
        // Robolectric records the started activity instead of launching it, so its action and data
        // can be read back.
        Intent dial = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0761234567", dial.getDataString());

        // Library card: the barcode reads back as the borrower id.
        tabs.getTabAt(3).select();
        waitIdle(10);
        ImageView barcode = main.findViewById(R.id.barcodeImage);
        Bitmap bitmap = ((BitmapDrawable) barcode.getDrawable()).getBitmap();
        // Copies every pixel row by row, width × height ints in ARGB form, into one array for the
        // luminance source.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // RGBLuminanceSource reads only the colour channels, so a fully transparent pixel, with
        // top 8 bits of 0, would count by its colour bits alone. Making each such pixel opaque
        // white gives the reader a light field between the bars.
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] >>> 24 == 0) pixels[i] = 0xFFFFFFFF;
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // The decoded Code 39 text must equal the borrower id from the data set.
        assertEquals("B100001", new Code39Reader().decode(image).getText());

        // The card's disclaimer opens the server's disclaimer link in the web view.
        tabs.getTabAt(0).select();
        waitIdle(10);
        // The first card's disclaimer link is used, after returning to tab 0 so that the card list
        // is showing again.
        cards.getChildAt(0).findViewById(R.id.disclaimerLink).performClick();
        waitIdle(10);
        NavBackStackEntry entry = Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentBackStackEntry();
        assertEquals(R.id.WebView, entry.getDestination().getId());
        // The URL passed to the web view is the disclaimer link the server supplied.
        assertEquals("https://www.school.example/disclaimer", entry.getArguments().getString("webViewUrl"));
    }
}
