package com.taltavel.doppler.v2.history;

/**
 * The history page of 全部 records.
 */
public class AllFragment extends HistoryListFragment {
}
