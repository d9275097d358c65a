package com.norratia.android.ui.account;

import com.google.gson.reflect.TypeToken;
import com.norratia.android.NorratiaMetadata;

import java.util.List;

/**
 * Type of the saved video metadata (a JSON list of NorratiaMetadata).
 */
final class NorratiaMetadataListTypeToken extends TypeToken<List<NorratiaMetadata>> {
}
