/*
 * Declares an empty class with no fields or methods.
 */
package com.selsalio.entity;

public class BtnImageView 
{
}
