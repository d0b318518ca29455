package com.e1c.mobile.huawei;

import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

class StringMapTypeToken extends TypeToken<HashMap<String, String>> {
    public StringMapTypeToken() {}
}
