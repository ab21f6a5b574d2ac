package com.taltavel.doppler.v2.history;

/**
 * The history page of 正常 records.
 */
public class NormalFragment extends HistoryListFragment {
}
