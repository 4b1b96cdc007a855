package com.txusballesteros.bubbles;

/**
 * Stand-in for the Bubbles library's BubblesManager: no package registry serves it. Its one caller
 * (AppFeaturesActivity) only declares a field of this type and never uses it.
 */
public class BubblesManager {
}
