package com.raltatro.cuterun.entity;

/**
 * Empty class with no fields or methods.
 */
public class UserData {
}
