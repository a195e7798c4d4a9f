package com.welvoza.d1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.welvoza.a1.R;

/**
 * 設定のアクティビティ
 *   ページ 0..5 = SettingFra10, 15, 20, 30, 40, 50 (ViewPager)、タイトルは title_setting*
 * @see res/menu/setting.xml
 */
public class SettingActivity extends ActionBarActivity {
    private static final Class<?>[] PAGES = {
        SettingFra10.class, SettingFra15.class, SettingFra20.class,
        SettingFra30.class, SettingFra40.class, SettingFra50.class };
    private static final int[] TITLES = {
        R.string.title_setting1, R.string.title_setting15, R.string.title_setting2,
        R.string.title_setting3, R.string.title_setting4, R.string.title_setting5 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return Fragment.instantiate(SettingActivity.this, PAGES[position].getName());
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_kaeru) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
