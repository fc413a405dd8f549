package com.rensarix.nativereflect.bean;

import java.util.List;

/**
 * Weapon name table, parsed from {"weapons":[{"id":..,"name":..}]}.
 */
public class GunBean {
    public List<Weapon> weapons;

    public static class Weapon {
        public int id;
        public String name;
    }
}
