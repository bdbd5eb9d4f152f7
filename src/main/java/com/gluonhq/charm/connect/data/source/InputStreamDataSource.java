/*
 * Narrows DataSource to input-stream content, leaving getSource to concrete subclasses.
 */
package com.gluonhq.charm.connect.data.source;

import java.io.InputStream;

/**
 * Declares no members of its own.
 */
public abstract class InputStreamDataSource implements DataSource<InputStream> {
    // no-op
}
