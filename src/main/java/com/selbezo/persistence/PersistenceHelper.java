package com.selbezo.persistence;

import java.io.Serializable;

public class PersistenceHelper implements Serializable {
}
