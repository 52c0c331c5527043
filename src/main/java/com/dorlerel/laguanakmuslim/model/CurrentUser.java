package com.dorlerel.laguanakmuslim.model;

import java.io.Serializable;

/**
 * Type of AppConfig.currentUser.
 */
public class CurrentUser implements Serializable {
}
