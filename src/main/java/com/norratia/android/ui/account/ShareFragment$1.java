package com.norratia.android.ui.account;

import com.a.a.c.a_2;
import com.norratia.android.NorratiaMetadata;

import java.util.List;

/**
 * Type of the saved video metadata (a JSON list of NorratiaMetadata).
 */
final class ShareFragment$1 extends a_2<List<NorratiaMetadata>> {
}
