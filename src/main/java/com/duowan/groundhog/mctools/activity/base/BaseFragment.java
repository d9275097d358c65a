package com.duowan.groundhog.mctools.activity.base;

/**
 * Fragment base with the loading spinner of BaseLoadingFragment (showLoading / hideLoading).
 */
public class BaseFragment extends BaseLoadingFragment {
}
