package com.galrotix.sport.archerystar.util;

/**
 * The type of GameIAPHelper's mBroadcastReceiver field, which nothing sets.
 */
public class IabBroadcastReceiver {
}
