package nlk.resourceViewerFactory;

import core.base.Module;

/**
 * The module a ResourceViewerFactory works for: the factory asks other modules (e.g. for the
 * reader of a stored resource) in its name.
 */
public interface RVFListener extends Module
{
}
