/*
 * Inherits all behavior from ReproductorSecundarioActivity unchanged, under its own class name.
 */
package com.valnovia.valnovia.Activity;

public class ReproductorActivity extends ReproductorSecundarioActivity {}
