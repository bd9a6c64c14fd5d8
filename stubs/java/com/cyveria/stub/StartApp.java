package com.cyveria.stub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.R;
import com.cyveria.fragments.AllFeedsFragment;
import com.cyveria.ui.MainActivity;
import com.cyveria.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the app from its launcher activity against the stand-in server and prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        RecyclerView rv = null;
        for (int i = 0; i < 200 && (rv == null || rv.getAdapter() == null || rv.getAdapter().getItemCount() < 4); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof AllFeedsFragment && f.getView() != null) rv = f.getView().findViewById(R.id.rvProducts);
        }
        for (int i = 0; i < 20; i++) { // images (Picasso delivers after 200 ms)
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        LinearLayout tabs = main.findViewById(R.id.lytTabs);
        List<String> titles = new ArrayList<>();
        texts(tabs, titles);
        System.out.println("Tabs: " + String.join(" | ", titles));
        System.out.println("Home feed:");
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv == null ? null : (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            if (type != 3 && type != 4) continue; // category title, product
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, type);
            adapter.bindViewHolder(holder, i);
            List<String> lines = new ArrayList<>();
            texts(holder.itemView, lines);
            System.out.println((type == 3 ? "  " : "      ") + String.join(" | ", lines));
        }
        System.out.println("Cart: " + ((TextView) main.findViewById(R.id.tvCartCount)).getText()
                + " " + ((TextView) main.findViewById(R.id.tvCartTotal)).getText());

        try {
            View root = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/home.png");
        } catch (Throwable t) {
            System.out.println("Screen not drawn: " + t);
        }
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
