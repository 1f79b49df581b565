/*
 * A screen with only BaseActivity's shared title state and its billing shutdown.
 */
package com.telbeza.lonestar.activities

class HomeActivity : BaseActivity()
