package com.braderex.transmogrifier;

/**
 * Marker interface for migration components.
 *
 */
public interface ITransmogrifier {
}
