/*
 * A stand-in for the device that runs the app: it starts the switch stand-in on 127.0.0.1, then,
 * in Robolectric, launches RootActivity as the launcher does, creates DialerService and each tab
 * activity with RootActivity as its parent, and prints what each screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
package com.elvalio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SwitchStub phoneSwitch = new SwitchStub(0, new File("stubs/host/accounts.txt")).start();
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                .putString("switch_ip", "127.0.0.1")
                .putString("switch_port", String.valueOf(phoneSwitch.getPort()))
                .putString("op_code", "1234").putString("username", "1001")
                .putString("password", "secret1").commit();
        Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        RootActivity root = Robolectric.buildActivity(RootActivity.class, launch).setup().get();
        Class<?>[] tabs = {ITelMobileDialerGUI.class, CallLogActivity.class, IMSFragmentActivity.class,
                SMSHistoryFragmentActivity.class};
        Activity[] children = new Activity[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            @SuppressWarnings("unchecked")
            org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) tabs[i]);
            shadowOf(controller.get()).setParent(root);
            children[i] = controller.setup().get();
        }
        Robolectric.buildService(DialerService.class).create();
        // Unlike a device, the main looper runs only when idled here. This waits at most 100 × 50
        // ms = 5 s.
        for (int i = 0; i < 100 && !SIPProvider.registered; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        print("launcher", root);
        for (int i = 0; i < tabs.length; i++)
            print(tabs[i].getSimpleName(), children[i]);
        phoneSwitch.stop();
    }

    private static void print(String name, Activity activity) {
        StringBuilder shown = new StringBuilder();
        collect(activity.getWindow().getDecorView(), shown);
        System.out.println("[" + name + "]" + shown);
    }

    private static void collect(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            shown.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), shown);
    }
}
