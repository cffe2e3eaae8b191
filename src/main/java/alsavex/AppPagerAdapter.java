/*
 * Supplies the two list pages of a view pager, one AppListFragment each. The page index is passed
 * to the fragment as its "type" argument and also chooses the page title.
 */
package alsavex;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class AppPagerAdapter extends FragmentPagerAdapter {

    public Context context;
    public AppPagerAdapter(FragmentManager supportFragmentManager,Context context) {
        // With this behavior only the visible fragment reaches the resumed state.
        super(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int index) {
        // The index becomes "type": 0 gives the non-system apps list and 1 the system apps list.
        Fragment fragment = new AppListFragment();

        Bundle vals = new Bundle();
        vals.putInt("type",index);
        fragment.setArguments(vals);
        return fragment;

    }

    @Override
    public int getCount() {
        // Any index other than 0 or 1 has no title, and getPageTitle returns null for it.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int index) {
        switch (index) {
            case 0: {
                return "Installed App";

            }
            case 1: {
                return "System App";

            }

        }
        return null;
    }
}
