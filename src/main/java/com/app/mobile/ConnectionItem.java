package com.app.mobile;

public interface ConnectionItem {
}
