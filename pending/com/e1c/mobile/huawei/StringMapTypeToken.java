package com.e1c.mobile.huawei;

import java.util.HashMap;

import reflection.TypeHolder;

class StringMapTypeToken extends TypeHolder<HashMap<String, String>> {
    public StringMapTypeToken() {}
}
