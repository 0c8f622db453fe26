/*
 * Starts MainActivity the way a launcher would and checks its first screen: today's date on the
 * date button, an empty entry list, the totals list, the visible calendar panel and the default
 * accounts. It then renders the window to a PNG under target.
 */
package jp.gr.java_conf.darumanote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** The start: MainActivity launched as the launcher does, with AppCommon as the application. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void mainOpensOnTodayWithDefaultAccounts() throws Exception {
        // setup() drives the activity through create, start and resume, and also performs layout,
        // so the views have a size when they are drawn later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AppCommon app = (AppCommon) activity.getApplication();

        Calendar today = Calendar.getInstance();
        String dateText = ((Button) activity.findViewById(R.id.btnDate)).getText().toString();
        // The date button shows the year and the day with its weekday on two lines.
        assertEquals(app.GetYearYYYY(today) + "\n" + app.GetDayWeekString(today), dateText);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.lstShiwake)).getAdapter().getItemCount());
        // Totals rows exist even with no entries, and the test expects more than four of them.
        assertTrue(((TotalingListView) activity.findViewById(R.id.lstTotaling)).getAdapter().getCount() > 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lytCalendarPanel).getVisibility());
        assertTrue(app.GetAllKamokuList().size() > 10);

        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws when the width or height is 0, so this relies on setup()
        // having laid out the window; NATIVE graphics mode makes the drawing real pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is resolved against the working directory and printed so the screenshot can be
        // found.
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
