// The start of the app in its host, Robolectric, run by stubs/start (not part of the test run):
// the launcher activity MainSplashScreen against the server that nbc.base.url names, then the
// main menu it opens. Pictures of both screens go to target/screens/.
package com.cylara.edu.kh.host;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cylara.edu.kh.R;
import com.cylara.edu.kh.model.data.factory.ModelFactoryData;
import com.cylara.edu.kh.view.app_activities.MainMenuAppScreen;
import com.cylara.edu.kh.view.app_activities.MainSplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        if (System.getProperty("nbc.base.url") == null) {
            throw new IllegalStateException("Start it with stubs/start, which points nbc.base.url at the server stand-in");
        }
        final Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(app);
        host.setDeviceId(UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        AndroidHost.deliverNewToken(UUID.randomUUID().toString());
        System.out.println("Server: " + System.getProperty("nbc.base.url"));

        final MainSplashScreen splash = Robolectric.buildActivity(MainSplashScreen.class).setup().get();
        System.out.println("Splash tv_nbc: " + text(splash.tvNBC));
        host.allowPermissionPrompt(splash);
        final String[] lastShown = {""};
        final boolean[] pictured = {false};
        boolean opened = host.runUntil(() -> {
            String shown = text(splash.mTvLoading) + " " + text(splash.mTvDownloadPercentage);
            if (!shown.equals(lastShown[0])) {
                lastShown[0] = shown;
                System.out.println("Splash: " + shown);
                if (!pictured[0] && splash.mDownloadProgress.getMax() > 0 && splash.mDownloadProgress.getProgress() * 2 >= splash.mDownloadProgress.getMax()) {
                    pictured[0] = true;
                    AndroidHost.savePicture(splash, new File("target/screens/1-splash.png"));
                }
            }
            return shadowOf(app).peekNextStartedActivity() != null;
        }, 120_000);
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println(opened ? "Splash opened " + next.getComponent().getShortClassName()
                : "Splash did not open the main menu: " + lastShown[0]);
        if (!opened) return;

        MainMenuAppScreen menu = Robolectric.buildActivity(MainMenuAppScreen.class, next).setup().get();
        host.runUntil(() -> false, 3000);
        RecyclerView grid = menu.findViewById(R.id.recycler_book_passage);
        System.out.println("Main menu: " + grid.getAdapter().getItemCount() + " book cards");
        for (int i = 0; i < ModelFactoryData.getInstance().allBooksAndStories.size(); i++) {
            String title = ModelFactoryData.getInstance().allBooksAndStories.get(i).getTitle();
            View card = grid.getLayoutManager().findViewByPosition(i);
            String label = card == null ? "" : text(card.findViewById(R.id.tv_menu_status));
            System.out.println("  card " + (i + 1) + ": " + (title == null ? "(blank)" : title) + (label.isEmpty() ? "" : " [" + label + "]"));
        }
        AndroidHost.savePicture(menu, new File("target/screens/2-main-menu.png"));
        System.out.println("Pictures: target/screens/1-splash.png, target/screens/2-main-menu.png");
    }

    private static String text(View view) {
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }
}
