package com.lannevel.box.lottery;

import com.lannevel.box.fragment.PageFragment;

/**
 * The card page, the home screen's second page outside lite mode.
 */
public class CardMainFragment extends PageFragment {
}
