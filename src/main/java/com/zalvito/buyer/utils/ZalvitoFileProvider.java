package com.zalvito.buyer.utils;

import android.support.v4.content.FileProvider;

/**
 * Customized File Provider class file to share files between apps.
 */
public class ZalvitoFileProvider extends FileProvider {
}
