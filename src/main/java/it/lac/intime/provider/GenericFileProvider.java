/*
 * Declares a FileProvider subclass with no added behaviour of its own.
 */
package it.lac.intime.provider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
