// Stand-in for the App Inventor component runtime's Component: marks what a screen is made of.
package com.google.appinventor.components.runtime;

public interface Component {
}
