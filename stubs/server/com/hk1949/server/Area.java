package com.hk1949.server;

/**
 * One area of the HealthManagerAPI stand-in (accounts, members, devices, exams...). Each area is
 * one file that registers its paths on the router; Areas.ALL is the one list of them.
 */
public interface Area {
    void register(Router router);
}
