/*
 * Stand-in of the Norvora web client (the host): the data binding of a field.
 */
package norvora.util.client.model;

import norvora.util.common.path.Path;

/**
 * Where a field reads its value, writes the user's answer and finds its
 * options.
 */
public final class Binding {

  private final Path sourcePath;

  private final Path targetPath;

  private final Path optionsPath;

  Binding(Path sourcePath, Path targetPath, Path optionsPath) {
    this.sourcePath = sourcePath;
    this.targetPath = targetPath;
    this.optionsPath = optionsPath;
  }

  public Path getSourcePath() {
    return sourcePath;
  }

  /**
   * @return the target path, null for a field that is only shown.
   */
  public Path getTargetPath() {
    return targetPath;
  }

  public Path getOptionsPath() {
    return optionsPath;
  }
}
