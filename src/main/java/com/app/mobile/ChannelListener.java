package com.app.mobile;

public interface ChannelListener {
}
