// Stand-in for the Jimi image library (com.sun.jimi.core.options.FormatOptionSet), which Maven Central
// does not serve: the options of one image format that a JimiWriter applies.
package com.sun.jimi.core.options;

/**
 * Options of one image format.
 */
public abstract class FormatOptionSet
{
}
