package com.fentevia.net.http;

/**
 * Marks a class that builds the request fields of an app's server API.
 */
public interface HttpDefProtocol {
}
