package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.custom.dialog.XiPuNavigateDialog;
import com.valtavo.msdk.custom.view.MenuBallDynamicView;
import com.valtavo.msdk.custom.view.MenuBallImageView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// a: the shake listener is a process-wide singleton bound to the first test's sensor service
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BallTest extends LoggedInHarness {

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Treats each content child as a ViewGroup whose second child may be the ball. A hidden holder
     * is skipped, and null means no visible ball.
     */
    private MenuBallDynamicView ball() {
        ViewGroup c = content();
        for (int i = 0; i < c.getChildCount(); i++) {
            View v = ((ViewGroup) c.getChildAt(i)).getChildAt(1);
            if (v instanceof MenuBallDynamicView && c.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (MenuBallDynamicView) v;
            }
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time 0 and meta state 0. Coordinates are relative to the view receiving the event.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void a_ballAfterLoginRoleOpensItsPanelAndComesBackOnAShake() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Registered before login, so the shake listener set up during the session has a sensor to
        // attach to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        login();
        // Login alone shows no ball; loginRole is what brings it up.
        assertNull(ball());
        XiPuSDK.getInstance().loginRole(activity, role("1"));
        waitFor(() -> ball() != null);

        // a tap opens the web panel on the ball page, for this player
        MenuBallDynamicView ball = ball();
        // A 1 px move between down and up still opens the panel, so it counts as a tap.
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_UP, 6, 6);
        waitFor(() -> latestDialog() instanceof XiPuNavigateDialog && latestDialog().isShowing());
        WebView panel = view(latestDialog(), "xp_navigate_webview");
        String url = shadowOf(panel).getLastLoadedUrl();
        // The URL must be the ball page with a query string carrying the current access token.
        assertTrue(url, url.startsWith(XiPuBackend.BALL_PAGE_URL + "?")
                && url.contains("accesstoken=" + com.valtavo.msdk.util.ParamUtil.getAccessToken()));
        // Passing the kwsdk close URL to the panel's WebViewClient must dismiss the dialog.
        shadowOf(panel).getWebViewClient().shouldOverrideUrlLoading(panel, "kwsdk://close_window");
        assertFalse(latestDialog().isShowing());

        XiPuSDK.getInstance().hideBallMenu();
        assertNull(ball());

        // dragged onto the screen centre it says goodbye; a shake brings it back
        XiPuSDK.getInstance().showBallMenu(activity, XiPuSDK.LEFT_TOP);
        waitFor(() -> ball() != null);
        ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        // Moving to the centre of the content view removes the ball and shows the goodbye toast.
        touch(ball, MotionEvent.ACTION_MOVE, content().getWidth() / 2f, content().getHeight() / 2f);
        assertNull(ball());
        assertEquals("下次再见，奴家会想你的！~", ShadowToast.getTextOfLatestToast());
        // An x value of 30 against 9.8 on z must register as a shake. The listener then builds a
        // fresh ball, hence the assertNotSame check.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 0f, 9.8f}).setTimestamp(1).build());
        waitFor(() -> ball() != null);
        assertNotSame(ball, ball());
    }

    @Test
    public void b_imageBallMenuListsTheLoginCenterAndOpensAnItem() {
        login();
        RelativeLayout holder = new RelativeLayout(activity);
        // Built directly inside its own RelativeLayout holder, rather than through showBallMenu.
        MenuBallImageView ball = new MenuBallImageView(activity, XiPuSDK.LEFT_TOP, 320, 470, null);
        holder.addView(ball);
        content().addView(holder);
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(ball.popupWindow.isShowing());

        // The popup's content is a row: index 1 holds the item list, and indexes 0 and 2 hold the
        // left and right icons.
        ViewGroup menu = (ViewGroup) ((ViewGroup) ball.popupWindow.getContentView()).getChildAt(1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            names.add(((TextView) menu.getChildAt(i).findViewById(activity.getResources()
                    .getIdentifier("xp_menu_name", "id", activity.getPackageName()))).getText().toString());
        }
        assertEquals("[用户中心, 客服中心, 礼包]", names.toString()); // is_show 0 left out

        // The second item opens BrowserActivity with the service page URL and is_close_view true,
        // and the popup then closes.
        menu.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(XiPuBackend.SERVICE_PAGE_URL, opened.getStringExtra("url"));
        assertTrue(opened.getBooleanExtra("is_close_view", false));
        assertFalse(ball.popupWindow.isShowing());

        // a second ball (e.g. after the activity is recreated) leaves this one's menu icons alone:
        // dragged to the right, this ball's menu shows its right-hand icon
        new MenuBallImageView(activity, XiPuSDK.LEFT_TOP, 320, 470, null);
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        // Dragging to x=300 moves the ball to the right, and the tap that follows reopens the
        // menu. With the ball on the right, icon 0 is hidden and icon 2 shown.
        touch(ball, MotionEvent.ACTION_MOVE, 300, 5);
        touch(ball, MotionEvent.ACTION_UP, 300, 5);
        touch(ball, MotionEvent.ACTION_DOWN, 300, 5);
        touch(ball, MotionEvent.ACTION_UP, 300, 5);
        ViewGroup row = (ViewGroup) ball.popupWindow.getContentView();
        assertEquals(View.GONE, row.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, row.getChildAt(2).getVisibility());
    }

    @Test
    public void c_ballOfAGameThatFinishedSoonAfterIsNotTuckedLater() {
        login();
        XiPuSDK.getInstance().showBallMenu(activity, XiPuSDK.LEFT_TOP);
        waitFor(() -> ball() != null);
        // Tears down the activity first and then the SDK. Idling the main looper for 3 seconds
        // then runs anything still pending against the destroyed activity.
        controller.pause().stop().destroy();
        XiPuSDK.getInstance().onDestroy(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // no tuck loads an image now
    }

    @Test
    public void d_ballWithoutItsConfigShowsTheBundledImage() {
        login();
        // Clears ball_config after login so showBallMenu must fall back. A non-null background
        // proves an image was set.
        com.valtavo.msdk.util.ParamUtil.getConfigModel().setBall_config(null); // config had no ball_config
        XiPuSDK.getInstance().showBallMenu(activity, XiPuSDK.LEFT_TOP);
        waitFor(() -> ball() != null);
        assertNotNull(ball().getBackground());
    }
}
