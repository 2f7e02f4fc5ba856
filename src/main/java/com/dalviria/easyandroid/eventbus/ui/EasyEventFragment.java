package com.dalviria.easyandroid.eventbus.ui;

import com.dalviria.easyandroid.EasyFragment;

/**
 * Fragment of the event screens.
 */
public class EasyEventFragment extends EasyFragment {
}
