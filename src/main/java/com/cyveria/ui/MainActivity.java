/*
 * Home screen: a ViewPager of six fragments under a row of text tabs built in code, plus menu and
 * search buttons and a cart summary. Tabs, titles and fragments are matched by index, so tab i,
 * titles[i] and fragments[i] must stay aligned. Every page change runs showTab, which highlights
 * the tab, scrolls it into view and tells the fragment it is visible. The cart summary is reread
 * from the local database on each resume. The storage-permission methods request write access, or
 * send the user to settings.
 */
package com.cyveria.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyveria.R;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.dialogs.ConfirmationDialog;
import com.cyveria.fragments.AbcFragment;
import com.cyveria.fragments.AllFeedsFragment;
import com.cyveria.fragments.ConfortexFragment;
import com.cyveria.fragments.HairFragment;
import com.cyveria.fragments.NucosFragment;
import com.cyveria.fragments.PerfectFragment;
import com.cyveria.globals.GlobalFunctions;
import com.cyveria.interfaces.FragmentInterface;
import com.cyveria.utils.PermissionUtils;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private int WRITE_EXTERNAL_STORAGE = 0;
    /**
     * Created once with the activity and handed to the pager through getItem; each one must
     * implement FragmentInterface because showTab casts it.
     */
    private final Fragment[] fragments = {new AllFeedsFragment(), new PerfectFragment(), new AbcFragment(),
            new HairFragment(), new NucosFragment(), new ConfortexFragment()};
    private final int[] titles = {R.string.TabAll, R.string.BrandPerfect, R.string.BrandAbc,
            R.string.BrandHair, R.string.BrandNucos, R.string.BrandConfortex};
    private DatabaseHelper myDb;
    private ViewPager viewPager;
    private LinearLayout lytTabs;
    private TextView tvCartCount, tvCartTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        myDb = new DatabaseHelper(this);
        tvCartCount = findViewById(R.id.tvCartCount);
        tvCartTotal = findViewById(R.id.tvCartTotal);
        lytTabs = findViewById(R.id.lytTabs);
        viewPager = findViewById(R.id.viewPager);

        findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Menu.class));
            }
        });

        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Search.class));
            }
        });

        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(this);
            tab.setText(titles[i]);
            tab.setTextColor(getResources().getColor(R.color.white));
            // Padding values are raw pixels, not dp.
            tab.setPadding(30, 20, 30, 20);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            lytTabs.addView(tab);
        }

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the displayed page is resumed;
        // neighbouring pages the pager keeps stay at STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });

        // onPageSelected does not fire for the initial page, so the first tab is highlighted and
        // its fragment notified here.
        showTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart summary every time the screen comes back, picking up changes made on
        // other screens.
        updateCartBudget();
    }

    private void showTab(int position) {
        // Colours each tab by whether it is selected, relying on child i being tab i. It then
        // scrolls the parent, which must be a HorizontalScrollView, to the tab's left edge and
        // notifies that page's fragment.
        for (int i = 0; i < lytTabs.getChildCount(); i++) {
            lytTabs.getChildAt(i).setBackgroundColor(getResources().getColor(i == position ? R.color.colorDarkGreen : R.color.colorPrimary));
        }
        ((HorizontalScrollView) lytTabs.getParent()).smoothScrollTo(lytTabs.getChildAt(position).getLeft(), 0);
        ((FragmentInterface) fragments[position]).fragmentBecameVisible();
    }

    public void goToTab(int position) {
        // onPageSelected, and so showTab, runs only when position differs from the current page.
        viewPager.setCurrentItem(position);
    }

    public void updateCartBudget() {
        int count = myDb.getOrderItemsCount();
        // The singular string is used only for exactly one item, so 0 and 2 both get the plural;
        // the count fills the string's format argument.
        tvCartCount.setText(getString(count == 1 ? R.string.SingleItemCountMSG : R.string.MultipleItemCountMSG, count));
        tvCartTotal.setText(GlobalFunctions.formatPrice(myDb.getCartTotalAmount()));
    }


    public boolean checkWriteInternalStoragePermission() {
        // Returns true only when write access is already granted. Otherwise it asks, or redirects
        // to settings, and returns false, so the caller must retry its action after the user
        // answers.
        int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When PermissionUtils reports never-ask-again for this key, the settings dialog
                // is shown instead of a request.
                if (PermissionUtils.neverAskAgainSelected(MainActivity.this, "WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showGoToSettingsDialog();
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
                }
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
            }
            return false;
        }
        return true;
    }

    public void showGoToSettingsDialog() {
        ConfirmationDialog dialog = new ConfirmationDialog(MainActivity.this);
        String msg = getResources().getString(R.string.WriteExternalStoragePermissionMsg);
        dialog.setTitle(R.string.RequestPermissions);
        dialog.setMessage(GlobalFunctions.getSpannedText(msg));
        // The dialog is created and shown before its buttons are set, because their listeners
        // dismiss the AlertDialog that create() returns.
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        dialog
                .setPositiveButton(getString(R.string.GoToSettings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI for this app opens its own details page in system
                        // settings, where storage access can be switched on.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        alertDialog.dismiss();
                    }
                });
        dialog
                .setNegativeButton(getString(R.string.Cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.SharePermissionIsGarantedSuccessfully));
            } else {
                // Records the denial under the same key that checkWriteInternalStoragePermission
                // later passes to neverAskAgainSelected.
                PermissionUtils.setShouldShowStatus(MainActivity.this, "WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.AccessStorageDeniedMsg));
            }
        }
    }
}
