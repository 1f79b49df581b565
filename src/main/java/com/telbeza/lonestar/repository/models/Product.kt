/*
 * A catalog product, carrying only the name that the carousel shows and searches.
 */
package com.telbeza.lonestar.repository.models

class Product(val name: String)
