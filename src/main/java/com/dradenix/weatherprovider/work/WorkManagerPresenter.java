/*
 * Declares an empty class with no fields, methods or constructors of its own.
 */
package com.dradenix.weatherprovider.work;

public class WorkManagerPresenter {

}
