/*
 * Pairs whether a value passed validation with the message describing the outcome.
 */
package com.qihoo.cloudisk.widget.form;

public class ValidationResult {
  public boolean valid;
  public String message;
}
