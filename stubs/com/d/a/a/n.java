// Stand-in for mp4parser under obfuscated names (served as isoparser 1.1.22): n = Container, b(channel) = writeContainer.
package com.d.a.a;

import com.coremedia.iso.boxes.Container;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

public class n {
    private final Container container;

    public n(Container container) {
        this.container = container;
    }

    public void b(WritableByteChannel channel) throws IOException {
        container.writeContainer(channel);
    }
}
