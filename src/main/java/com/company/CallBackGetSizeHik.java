/*
 * Callback reporting login success, the login id and the usable channel numbers.
 */
package com.company;

import java.util.List;

public interface CallBackGetSizeHik {
    void callback(boolean online, int userId, List<Integer> data);
}
