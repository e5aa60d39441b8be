package com.sytenex.mastve.structs;

/**
 * Common base of the configurable models (poll options).
 */
public class AppConfiguratorModel {

}
