// Stand-in for MPAndroidChart's Description (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.components;

/** Only remembers whether it is enabled; the stand-in charts draw no description. */
public class Description {
    private boolean m_enabled = true;

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    public boolean isEnabled() {
        return m_enabled;
    }
}
