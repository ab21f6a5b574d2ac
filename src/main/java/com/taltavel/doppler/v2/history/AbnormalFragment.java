package com.taltavel.doppler.v2.history;

/**
 * The history page of 异常 records.
 */
public class AbnormalFragment extends HistoryListFragment {
}
