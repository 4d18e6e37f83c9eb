package com.rensara.sky.model

/**
 * Item for the "add home" row at the end of the home list.
 */
class HomeFootModel
