package com.qihoo.cloudisk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import account.net.ResultCallback;
import cloudserver.CloudServer;
import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.WeltatroUser;

/**
 * Starts the program under Robolectric, with the server stand-in (cloudserver.CloudServer) on this machine:
 * App comes from the manifest, SplashActivity is launched, and each activity that the shown one starts is
 * followed (on the first start's guide, "Start now" is pressed, as a user would). Then the sample user signs
 * in through the app's account service and the program is started again, which leads to the main screen.
 * Each activity's name is printed and a PNG of each shown screen is saved under target/screens/.
 * Run alone: mvn -B -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    private static final int MAX_SCREENS = 6;
    private int shot;

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        try (CloudServer server = CloudServer.start().withSampleFiles()) {
            System.out.println("-- first start");
            follow(dir);
            System.out.println("-- signed in as the sample user, started again");
            server.addUser("10001", "20001", "sample");
            signIn();
            follow(dir);
        }
    }

    private void follow(File dir) throws Exception {
        Intent next = new Intent().setClassName("com.qihoo.cloudisk", "com.qihoo.cloudisk.base.SplashActivity");
        for (int i = 0; i < MAX_SCREENS && next != null; i++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            Activity activity = controller.get();
            idle(3);
            System.out.println("Activity: " + type.getName());
            save(activity.getWindow().getDecorView(), new File(dir, (++shot) + "-" + type.getSimpleName() + ".png"));
            next = shadowOf(activity).getNextStartedActivity();
            View startNow = activity.findViewById(R.id.btn_start_now);
            if (next == null && startNow != null) {
                startNow.setVisibility(View.VISIBLE);
                startNow.performClick();
                idle(3);
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static void signIn() throws InterruptedException {
        final boolean[] done = {false};
        app.account.AccountManager.getInstance().login(new BaseLoginInfo("q-10001", "t-10001", "10001"),
                new ResultCallback<WeltatroUser>() {
                    @Override
                    public void onSuccess(WeltatroUser user) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(int code, String message) {
                        System.out.println("sign-in refused: " + code + " " + message);
                        done[0] = true;
                    }
                });
        for (int i = 0; i < 1000 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void save(View view, File file) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 360, 640);
        }
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
