/*
 * Subclasses FileProvider without adding any members, inheriting all its behavior unchanged.
 */
package com.elnofen.qrtile;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {

}
