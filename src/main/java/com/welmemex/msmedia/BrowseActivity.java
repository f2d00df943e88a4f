package com.welmemex.msmedia;

import com.solvitor.msmedia.WifiMusicBoxListActivity;

/**
 * "管理我的设备" of the personal info page: the list of the user's wifi music boxes.
 */
public class BrowseActivity extends WifiMusicBoxListActivity {
}
