/*
 * Launches the login screen under Robolectric and prints its view tree to standard output. Each
 * line shows the view class, its resource name when it has one, the text and hint for text views,
 * and "(hidden)" for views that are not visible. print walks child views recursively, adding two
 * spaces of indent per level.
 */
package cn.fennevel.bosike;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fennevel.bosike.ui.LoginActivity;

import org.junit.Test;

/** The README's start command: the launcher screen under Robolectric, its views printed with their texts. */
public class StartApp extends AppTestCase {

    @Test
    public void launch() {
        LoginActivity activity = start(LoginActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, LoginActivity.class));
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private void print(View view, String indent) {
        // A resource name is only looked up for ids whose top byte is 0x7f, the app's own package.
        // For example, 0x7f0a0012 >>> 24 gives 0x7f, while framework ids and generated ids are
        // skipped, because getResourceEntryName would throw on them.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? " #" + app.getResources().getResourceEntryName(view.getId()) : "";
        // The check also covers subclasses such as EditText and Button. A missing hint prints as
        // "null".
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\" hint \"" + ((TextView) view).getHint() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
