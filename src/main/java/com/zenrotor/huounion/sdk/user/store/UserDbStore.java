/*
 * Keeps accounts saved on the device in the private SharedPreferences file huounion_users. Each
 * account is stored as a Gson JSON string keyed by its memId, and everything goes through one
 * shared instance. The preferences are looked up again from the SDK context on each call.
 */
package com.zenrotor.huounion.sdk.user.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.domain.pojo.UserDb;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的账号，每个mem id一条
 */
public class UserDbStore {
    private static final UserDbStore INSTANCE = new UserDbStore();
    private final Gson gson = new Gson();

    public static UserDbStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return HuoUnionSDK.getInstance().getContext().getSharedPreferences("huounion_users", Context.MODE_PRIVATE);
    }

    public void save(UserDb user) {
        // Saving again with the same memId replaces the earlier entry; apply writes to disk in the
        // background.
        preferences().edit().putString(user.memId, gson.toJson(user)).apply();
    }

    public List<UserDb> getAll() {
        List<UserDb> users = new ArrayList<>();
        // Every stored value is cast to String, so the file must hold only entries written by
        // save; the list follows the map's iteration order, not the order of saving.
        for (Object json : preferences().getAll().values()) {
            users.add(gson.fromJson((String) json, UserDb.class));
        }
        return users;
    }
}
